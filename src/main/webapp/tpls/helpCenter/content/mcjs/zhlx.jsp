<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>账号类型</title></head>
<body>
<h1>账号类型</h1>
</body>
</html>
