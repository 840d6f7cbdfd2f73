<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>查看缺陷流程</title></head>
<body>
<h1>查看缺陷流程</h1>
</body>
</html>
