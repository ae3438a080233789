-- Stand-in for the app's SQL Server database (run by H2 in MODE=MSSQLServer): the training plan table.
CREATE TABLE IF NOT EXISTS [u_xunlian] (
    x_id INT IDENTITY(1,1) PRIMARY KEY,
    x_uid INT,
    x_content NVARCHAR(4000),
    x_content2 NVARCHAR(4000),
    x_type NVARCHAR(50),
    x_trainingtime DATETIME
);
