<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>项目成员规格</title></head>
<body>
<h1>项目成员规格</h1>
</body>
</html>
