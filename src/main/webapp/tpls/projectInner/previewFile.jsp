<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>文件预览</title></head>
<body>
<h1>文件预览</h1>
</body>
</html>
