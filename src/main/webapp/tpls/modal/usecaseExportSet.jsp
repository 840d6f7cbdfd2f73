<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用例导出设置</title></head>
<body>
<h1>用例导出设置</h1>
</body>
</html>
