<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>提交缺陷</title></head>
<body>
<h1>提交缺陷</h1>
</body>
</html>
