<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>导入/申请许可证</title></head>
<body>
<h1>导入/申请许可证</h1>
<form action="${pageContext.request.contextPath}/uploadLicFile.do" method="post" enctype="multipart/form-data">
<p>许可证文件（.lic）：<input type="file" name="file" accept=".lic"> <button type="submit">导入</button></p>
</form>
<form action="${pageContext.request.contextPath}/applyLicFile.do" method="post">
<p>启用人数：<input type="text" name="person"></p>
<p>试用天数：<input type="text" name="time"></p>
<p>公司信息：<input type="text" name="data"></p>
<p><button type="submit">申请</button></p>
</form>
</body>
</html>
