<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>导入导出</title></head>
<body>
<h1>导入导出</h1>
</body>
</html>
