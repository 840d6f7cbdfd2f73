<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>导入项目成员</title></head>
<body>
<h1>导入项目成员</h1>
</body>
</html>
