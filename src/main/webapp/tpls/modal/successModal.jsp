<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>操作成功</title></head>
<body>
<h1>操作成功</h1>
</body>
</html>
