<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>项目问题</title></head>
<body>
<h1>项目问题</h1>
</body>
</html>
