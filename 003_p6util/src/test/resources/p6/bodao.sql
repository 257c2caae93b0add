-- Projects P1 to P150 under EPS 1 and 2, one project whose Id and Name hold quotes, two timesheets.
INSERT INTO Project (ObjectId, Id, Name, ParentEPSObjectId) SELECT X, 'P' || X, 'Project ' || X, MOD(X, 2) + 1 FROM SYSTEM_RANGE(1, 150);
INSERT INTO Project (ObjectId, Id, Name, ParentEPSObjectId) VALUES (151, 'Q''1', 'O''Brien', 3);
INSERT INTO Timesheet (ObjectId, LastReceivedDate, Status) VALUES
    (1, TIMESTAMP '2020-01-31 10:00:00', 'Submitted'),
    (2, TIMESTAMP '2020-02-15 10:00:00', 'Approved');
