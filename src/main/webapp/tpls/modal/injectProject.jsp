<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>加入项目</title></head>
<body>
<h1>加入项目</h1>
</body>
</html>
