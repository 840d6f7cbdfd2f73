<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>账号升级</title></head>
<body>
<h1>账号升级</h1>
</body>
</html>
