<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>更新日志</title></head>
<body>
<h1>更新日志</h1>
</body>
</html>
