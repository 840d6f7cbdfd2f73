<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>选择处理人</title></head>
<body>
<h1>选择处理人</h1>
</body>
</html>
