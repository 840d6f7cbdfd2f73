<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>缺陷流程定制</title></head>
<body>
<h1>缺陷流程定制</h1>
</body>
</html>
