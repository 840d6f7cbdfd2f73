<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>添加状态</title></head>
<body>
<h1>添加状态</h1>
</body>
</html>
