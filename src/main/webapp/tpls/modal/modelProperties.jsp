<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>模块属性</title></head>
<body>
<h1>模块属性</h1>
<p>属性名称：<c:out value="${dynamicField.name}"/></p>
<p>属性模块：<c:out value="${dynamicField.module}"/></p>
<p>显示类型：<c:out value="${dynamicField.displayType}"/></p>
<p>是否显示：<c:out value="${dynamicField.showable}"/></p>
<p>是否必填：<c:out value="${dynamicField.isRequired}"/></p>
<p>默认值：<c:out value="${dynamicField.defaultValue}"/></p>
<p>选项值：<c:out value="${dynamicField.optionalValue}"/></p>
</body>
</html>
