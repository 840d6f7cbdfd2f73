<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>统计报表</title></head>
<body>
<h1>统计报表</h1>
</body>
</html>
