<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>自定义缺陷处理流程</title></head>
<body>
<h1>自定义缺陷处理流程</h1>
</body>
</html>
