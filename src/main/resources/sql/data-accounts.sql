-- Seed data of roles, permissions and the dictionary that the code names by fixed id or type.

-- The shared role groups (no owner): 'tc' the default group of TC projects (type 0, the group whose
-- permission sets a new group copies), 'alltest' the group of crowd-testing projects (type 2);
-- the built-in workflows name them.
INSERT INTO sys_role_group (id, name, type, userId, createDate) VALUES
  ('tc', '默认角色组', 0, NULL, NOW()),
  ('alltest', '众测默认角色组', 2, NULL, NOW());

-- The built-in roles (no owner; a NULL groupId puts a role in every group). Type 0: the roles a
-- member holds (a project's creator gets 0, one who joins by code 2). Type 1: roles that only
-- workflow steps name (4 the crowd-testing operator, that is the administrators; 5 the submitter
-- of the bug).
INSERT INTO sys_role (id, name, groupId, type, userId, createDate) VALUES
  ('0', '项目经理', NULL, 0, NULL, NULL),
  ('1', '开发工程师', NULL, 0, NULL, NULL),
  ('2', '测试工程师', NULL, 0, NULL, NULL),
  ('4', '众测运维', 'alltest', 1, NULL, NULL),
  ('5', '提交者', NULL, 1, NULL, NULL);

-- Default permission sets: bit n of permissionCode grants sys_resource_premission id n.
-- 项目经理 ids 1-16 = 131070; 开发工程师 2,3,6,10,11,12 = 7244 (bug list, append description,
-- documents up/download); 测试工程师 2-12 = 8188 (bugs, cases, documents up/download).
INSERT INTO sys_relation_group_role (id, groupId, roleId, userId, permissionCode) VALUES
  ('tc_0', 'tc', '0', NULL, '131070'),
  ('tc_1', 'tc', '1', NULL, '7244'),
  ('tc_2', 'tc', '2', NULL, '8188'),
  ('alltest_0', 'alltest', '0', NULL, '131070'),
  ('alltest_1', 'alltest', '1', NULL, '7244'),
  ('alltest_2', 'alltest', '2', NULL, '8188');

-- Dictionary. Bug fields: value is the stored code, label its name (as in the Excel export).
INSERT INTO sys_dict (id, type, label, value, description) VALUES
  ('bugLevel1', 'bugLevel', '低', '0', NULL),
  ('bugLevel2', 'bugLevel', '中', '5', NULL),
  ('bugLevel3', 'bugLevel', '高', '1', NULL),
  ('bugLevel4', 'bugLevel', '加急', '2', NULL),
  ('bugCategory1', 'bugCategory', '功能缺陷', '13', NULL),
  ('bugCategory2', 'bugCategory', '功能建议', '14', NULL),
  ('bugCategory3', 'bugCategory', '数据错误', '15', NULL),
  ('bugCategory4', 'bugCategory', '界面建议', '16', NULL),
  ('bugCategory5', 'bugCategory', '安全问题', '17', NULL),
  ('bugCategory6', 'bugCategory', '系统崩溃', '18', NULL),
  ('bugFrequency1', 'bugFrequency', '经常', '1', NULL),
  ('bugFrequency2', 'bugFrequency', '偶发', '2', NULL),
  ('bugFrequency3', 'bugFrequency', '无法重现', '3', NULL);

-- Prices of the upgrade orders (value in yuan). project_people: label is the member-count spec
-- (1-3) an order buys, description its range.
INSERT INTO sys_dict (id, type, label, value, description) VALUES
  ('upgrad_company', 'upgrad_company', '企业基础版', '659', '升级为企业账号'),
  ('project_price', 'project_price', '项目数', '80', '每个项目'),
  ('project_people1', 'project_people', '1', '200', '0-30'),
  ('project_people2', 'project_people', '2', '300', '0-50'),
  ('project_people3', 'project_people', '3', '500', '50+'),
  ('made_process_bug', 'made_process_bug', '定制缺陷流程', '200', '解锁定制缺陷流程'),
  ('custom_model', 'custom_model', '自定义属性', '200', '解锁自定义属性');
