INSERT INTO ActivityCodeType (ObjectId, Name) VALUES (1, 'Phase'), (2, 'Area');
INSERT INTO ActivityCode (ObjectId, CodeTypeObjectId, CodeTypeName, CodeValue) VALUES
    (11, 1, 'Phase', 'Design'), (12, 1, 'Phase', 'Build'), (13, 2, 'Area', 'Design');
INSERT INTO ProjectCodeType (ObjectId, Name) VALUES (21, 'Region');
INSERT INTO ProjectCode (ObjectId, CodeTypeObjectId, CodeTypeName, CodeValue) VALUES
    (22, 21, 'Region', 'North'), (23, 21, 'Region', 'South');
INSERT INTO ResourceCodeType (ObjectId, Name) VALUES (31, 'Skill');
INSERT INTO ResourceCode (ObjectId, CodeTypeObjectId, CodeTypeName, CodeValue) VALUES
    (32, 31, 'Skill', 'Senior'), (33, 31, 'Skill', 'Junior');
INSERT INTO UDFType (ObjectId, Title, DataType, SubjectArea) VALUES
    (41, 'Remark', 'Text', 'Project'), (42, 'Cost', 'Cost', 'Project'), (43, 'Weight', 'Integer', 'Activity');
