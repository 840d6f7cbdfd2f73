<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>系统异常</title></head>
<body>
<h1>系统异常</h1>
<p><c:out value="${name}"/></p>
<p><c:out value="${msg}"/></p>
</body>
</html>
