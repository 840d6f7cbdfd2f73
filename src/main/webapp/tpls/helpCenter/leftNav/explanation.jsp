<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>名词解释</title></head>
<body>
<h1>名词解释</h1>
</body>
</html>
