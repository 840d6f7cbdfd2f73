<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>缺陷状态管理</title></head>
<body>
<h1>缺陷状态管理</h1>
</body>
</html>
