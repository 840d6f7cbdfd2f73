<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>产品说明</title></head>
<body>
<h1>产品说明</h1>
</body>
</html>
