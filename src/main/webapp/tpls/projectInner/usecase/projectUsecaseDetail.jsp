<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用例详情</title></head>
<body>
<h1>用例详情</h1>
</body>
</html>
