-- Seed data the program needs on an empty database.

-- The administrator (registertype 0): e-mail admin@localhost, password admin, stored as its salted
-- hash (Shiro's DefaultPasswordService, as the program stores every password).
INSERT INTO sys_usertest (id, email, password, userName, registertype, createTime, userState, userType,
  canCreateProject, alreadyCreateProject, joinProjectMaxPeople, canRoleManage, canProcessManage, canModelManage, canProjectRoleManage)
VALUES ('admin', 'admin@localhost', '$shiro1$SHA-256$500000$eDJ0NlAD69l8RpsxlIh97A==$40CdCNum4ekiYgRWarThaLvgRfGubfrfyMioHLLhu+Y=', 'admin', 0, NOW(), 0, 1, 100, 0, 100, 1, 1, 1, 1);

-- The permission catalogue: id n is bit n of a role's permission code; the tree hangs under id 1.
INSERT INTO sys_resource_premission (id, parentId, name, permissionCode) VALUES
  (1, 0, '全部权限', 'all'),
  (2, 1, '缺陷管理', 'bug'),
  (3, 2, '缺陷列表', 'bug_manage'),
  (4, 2, '提交缺陷', 'bug_add'),
  (5, 2, '修改缺陷', 'bug_update'),
  (6, 2, '追加描述', 'bug_add_desc'),
  (7, 1, '用例管理', 'case'),
  (8, 7, '用例组管理', 'case_group'),
  (9, 7, '添加用例', 'case_add'),
  (10, 1, '文档管理', 'document'),
  (11, 10, '上传文档', 'document_upload'),
  (12, 10, '下载文档', 'document_download'),
  (13, 10, '删除文档', 'document_delete'),
  (14, 1, '团队管理', 'team'),
  (15, 14, '添加成员', 'team_add_member'),
  (16, 14, '删除成员', 'team_del_member');
