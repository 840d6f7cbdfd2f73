-- Tables of the entities: columns are the @PField names of each @PTable class.

CREATE TABLE `tce_bug` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `bugName` TEXT,
  `bugProId` TEXT,
  `bugCreUsId` TEXT,
  `bugCreateTime` DATETIME,
  `bugState` TEXT,
  `bugStateName` TEXT,
  `bugRole` TEXT,
  `bugAppUsId` TEXT,
  `bugModel` TEXT,
  `bugCategory` TEXT,
  `bugLevel` TEXT,
  `bugFrequency` TEXT,
  `bugDesc` TEXT,
  `bugUpTime` DATETIME,
  `processId` TEXT,
  `atbugId` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_bug_case` (
  `id` VARCHAR(64) PRIMARY KEY,
  `bugId` TEXT,
  `caseId` TEXT,
  `caseName` TEXT,
  `projectId` TEXT,
  `userId` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_bug_file` (
  `id` VARCHAR(64) PRIMARY KEY,
  `oldFlName` TEXT,
  `newFlName` TEXT,
  `projectId` TEXT,
  `bugId` TEXT,
  `userId` TEXT,
  `fltype` TEXT,
  `createTime` DATETIME,
  `flsize` BIGINT,
  `flpath` TEXT,
  `remark` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_bug_history` (
  `id` VARCHAR(64) PRIMARY KEY,
  `bugId` TEXT,
  `projectId` TEXT,
  `userId` TEXT,
  `opertype` TEXT,
  `remark` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_bug_testmoblie` (
  `id` VARCHAR(64) PRIMARY KEY,
  `bugId` TEXT,
  `userId` TEXT,
  `systemVersion` TEXT,
  `typeId` TEXT,
  `memory` TEXT,
  `createtime` DATETIME,
  `mobbrand` TEXT,
  `netType` TEXT,
  `carrieroperator` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_count_project_bugstate` (
  `id` VARCHAR(64) PRIMARY KEY,
  `projectId` TEXT,
  `dataTime` DATETIME,
  `contentData` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_dict` (
  `id` VARCHAR(64) PRIMARY KEY,
  `type` TEXT,
  `label` TEXT,
  `value` TEXT,
  `description` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_dyn_attr_value` (
  `id` VARCHAR(64) PRIMARY KEY,
  `formId` TEXT,
  `instanceId` TEXT,
  `strValue` TEXT,
  `dateValue` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_dynamic_field` (
  `projectId` TEXT,
  `id` VARCHAR(64) PRIMARY KEY,
  `name` TEXT,
  `module` TEXT,
  `displayType` TEXT,
  `showable` TEXT,
  `isRequired` TEXT,
  `defaultValue` TEXT,
  `OptionalValue` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_imp_and_exp_settings` (
  `id` VARCHAR(64) PRIMARY KEY,
  `userId` TEXT,
  `projectId` TEXT,
  `settingType` INT,
  `catalogFlag` TEXT,
  `sourceTitle` TEXT,
  `title` TEXT,
  `expOthersFile` INT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_order` (
  `id` VARCHAR(64) PRIMARY KEY,
  `userId` TEXT,
  `orderNumber` TEXT,
  `orderContent` TEXT,
  `orderPrice` DECIMAL(12,2),
  `orderStatus` INT,
  `orderType` INT,
  `accountType` INT,
  `projectNumberSpec` INT,
  `projectPeopleSpec` INT,
  `canRoleManage` INT,
  `canProcessManage` INT,
  `canModelManage` INT,
  `alipayAccount` TEXT,
  `orderCode` TEXT,
  `remark` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_process_contribution` (
  `id` VARCHAR(64) PRIMARY KEY,
  `processDefId` TEXT,
  `processName` TEXT,
  `contributionUserId` TEXT,
  `recipient` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_project` (
  `id` VARCHAR(64) PRIMARY KEY,
  `proName` TEXT,
  `creUserId` TEXT,
  `startTime` DATETIME,
  `endTime` DATETIME,
  `proModel` TEXT,
  `proState` TEXT,
  `proType` TEXT,
  `testType` TEXT,
  `createTime` DATETIME,
  `remark` TEXT,
  `proInvitationcode` TEXT,
  `processId` TEXT,
  `proRolesId` TEXT,
  `istestckBug` TINYINT(1),
  `proOldId` TEXT,
  `proEndDate` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_project_file` (
  `id` VARCHAR(64) PRIMARY KEY,
  `projectId` TEXT,
  `name` TEXT,
  `filePath` TEXT,
  `size` DECIMAL(12,2),
  `createUser` TEXT,
  `createTime` DATETIME,
  `reserver1` TEXT,
  `reserver2` TEXT,
  `reserver3` TEXT,
  `reserver4` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_relation_group_role` (
  `id` VARCHAR(64) PRIMARY KEY,
  `groupId` TEXT,
  `roleId` TEXT,
  `userId` TEXT,
  `permissionCode` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_resource_premission` (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `parentId` INT,
  `name` TEXT,
  `defaultPDTCodeEnterprise` TEXT,
  `defaultPDTCodeFree` TEXT,
  `permissionCode` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_role` (
  `id` VARCHAR(64) PRIMARY KEY,
  `name` TEXT,
  `groupId` TEXT,
  `type` INT,
  `userId` TEXT,
  `createDate` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_role_group` (
  `id` VARCHAR(64) PRIMARY KEY,
  `name` TEXT,
  `type` INT,
  `userId` TEXT,
  `createDate` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_testcase` (
  `id` VARCHAR(64) PRIMARY KEY,
  `projectId` TEXT,
  `groupId` TEXT,
  `name` TEXT,
  `remark` TEXT,
  `excuteCondition` TEXT,
  `orderCodeOfProject` INT,
  `createUserId` TEXT,
  `createUserName` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_testcase_file` (
  `id` VARCHAR(64) PRIMARY KEY,
  `projectId` TEXT,
  `testcaseId` TEXT,
  `fileName` TEXT,
  `saveName` TEXT,
  `filePath` TEXT,
  `extName` TEXT,
  `fileSize` BIGINT,
  `createUserId` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_testcase_group` (
  `id` VARCHAR(64) PRIMARY KEY,
  `projectId` TEXT,
  `parentId` TEXT,
  `name` TEXT,
  `createUserId` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `tce_testcase_step` (
  `id` VARCHAR(64) PRIMARY KEY,
  `caseId` TEXT,
  `orderCode` TEXT,
  `stepTitle` TEXT,
  `data` TEXT,
  `stepResult` TEXT,
  `createUserId` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_user_apply_project` (
  `id` VARCHAR(64) PRIMARY KEY,
  `userId` TEXT,
  `projectId` TEXT,
  `state` INT,
  `applyDate` DATETIME,
  `approveUser` TEXT,
  `approveDate` DATETIME,
  `remark` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_user_apply_project_role` (
  `id` VARCHAR(64) PRIMARY KEY,
  `userApplyProjectId` TEXT,
  `roleId` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_user_mobile_phone` (
  `id` VARCHAR(64) PRIMARY KEY,
  `userId` TEXT,
  `mobbrand` TEXT,
  `mobCell` TEXT,
  `mobflName` TEXT,
  `mobImage` LONGBLOB,
  `netType` TEXT,
  `carrieroperator` TEXT,
  `capacity` TEXT,
  `createTime` DATETIME,
  `sysVersion` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `sys_usertest` (
  `id` VARCHAR(64) PRIMARY KEY,
  `email` TEXT,
  `password` TEXT,
  `userName` TEXT,
  `nickName` TEXT,
  `mobilephone` TEXT,
  `registertype` SMALLINT,
  `createTime` DATETIME,
  `integral` INT,
  `paymentcode` TEXT,
  `money` DECIMAL(12,2),
  `microsignal` TEXT,
  `description` TEXT,
  `status` SMALLINT,
  `applyProjectNum` INT,
  `joinProjectNum` INT,
  `openId` TEXT,
  `usPhotoId` TEXT,
  `ismember` TEXT,
  `clevel` TEXT,
  `cendTime` DATETIME,
  `province` TEXT,
  `city` TEXT,
  `alipayAccount` TEXT,
  `qqNumber` TEXT,
  `industry` TEXT,
  `companyName` TEXT,
  `position` TEXT,
  `tel` TEXT,
  `testExperience` TEXT,
  `skilled` TEXT,
  `reserve1` TEXT,
  `reserve2` TEXT,
  `reserve3` TEXT,
  `reserve4` TEXT,
  `reserve5` TEXT,
  `reserve6` TEXT,
  `logintype` TEXT,
  `firstLogDate` DATETIME,
  `lastLogDate` DATETIME,
  `userType` INT,
  `canCreateProject` INT,
  `alreadyCreateProject` INT,
  `userState` INT,
  `enterpriseEndTine` DATETIME,
  `joinProjectMaxPeople` INT,
  `canRoleManage` INT,
  `canProcessManage` INT,
  `canModelManage` INT,
  `canProjectRoleManage` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_field_instance` (
  `id` VARCHAR(64) PRIMARY KEY,
  `workflowInstanceId` TEXT,
  `fieldId` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_instance` (
  `id` VARCHAR(64) PRIMARY KEY,
  `instanceName` TEXT,
  `workflowDefId` TEXT,
  `processId` TEXT,
  `currentStateId` TEXT,
  `currentStateInstanceId` TEXT,
  `currentStateInstanceName` TEXT,
  `state` INT,
  `createUserId` TEXT,
  `createTime` DATETIME,
  `thelastchange` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_state_instance` (
  `id` VARCHAR(64) PRIMARY KEY,
  `name` TEXT,
  `workflowInstanceId` TEXT,
  `workflowStateId` TEXT,
  `nextStateId` TEXT,
  `processId` TEXT,
  `opUserId` TEXT,
  `status` INT,
  `createTime` DATETIME,
  `thelastchange` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_and_work_state_relation` (
  `id` VARCHAR(64) PRIMARY KEY,
  `workflowStateGroupId` TEXT,
  `workflowStateId` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_definition` (
  `id` VARCHAR(64) PRIMARY KEY,
  `defName` TEXT,
  `workflowStateGroupId` TEXT,
  `roleGroupId` TEXT,
  `processingRolesId` TEXT,
  `processingRoleNames` TEXT,
  `deploy` INT,
  `createUserId` TEXT,
  `createTime` DATETIME,
  `theLastChange` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_form` (
  `id` VARCHAR(64) PRIMARY KEY,
  `workflowDefId` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_state` (
  `id` VARCHAR(64) PRIMARY KEY,
  `name` TEXT,
  `groupId` TEXT,
  `startNode` INT,
  `createUser` TEXT,
  `createTime` DATETIME,
  `thelastChange` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_state_group` (
  `id` VARCHAR(64) PRIMARY KEY,
  `name` TEXT,
  `userId` TEXT,
  `createTime` DATETIME,
  `thelastChange` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `wf_workflow_transition` (
  `id` VARCHAR(64) PRIMARY KEY,
  `workflowDefId` TEXT,
  `sourceStateId` TEXT,
  `sourceStateName` TEXT,
  `targetStateId` TEXT,
  `targetStateName` TEXT,
  `roleIds` TEXT,
  `roleNames` TEXT,
  `startNode` INT,
  `numberOfCreateTime` BIGINT,
  `createUserId` TEXT,
  `createTime` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

