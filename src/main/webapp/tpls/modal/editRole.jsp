<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>编辑角色</title></head>
<body>
<h1>编辑角色</h1>
</body>
</html>
