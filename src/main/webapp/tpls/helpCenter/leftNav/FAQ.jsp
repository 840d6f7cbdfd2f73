<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>常见问题</title></head>
<body>
<h1>常见问题</h1>
</body>
</html>
