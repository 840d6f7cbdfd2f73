<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>帮助中心</title></head>
<body>
<h1>帮助中心</h1>
</body>
</html>
