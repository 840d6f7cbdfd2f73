<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用例提交统计</title></head>
<body>
<h1>用例提交统计</h1>
</body>
</html>
