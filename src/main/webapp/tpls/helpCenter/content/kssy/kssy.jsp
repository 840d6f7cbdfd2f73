<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>快速使用</title></head>
<body>
<h1>快速使用</h1>
</body>
</html>
