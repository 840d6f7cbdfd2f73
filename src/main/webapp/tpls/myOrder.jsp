<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>我的订单</title></head>
<body>
<h1>我的订单</h1>
</body>
</html>
