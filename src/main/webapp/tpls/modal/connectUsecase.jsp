<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>关联用例</title></head>
<body>
<h1>关联用例</h1>
</body>
</html>
