-- Stand-in for the company's SQL Server database: the tables, views and routines the app uses,
-- with a few seed rows. Loaded into H2 (MSSQLServer mode) by SqlServerStandIn.
CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;

CREATE TABLE EGET_tblpara (AppVersion INT, Messages VARCHAR(500), MoneyTransfer VARCHAR(10), DailyLimit DECIMAL(18, 2));

CREATE TABLE EGET_tblMembers (MemberID VARCHAR(20) PRIMARY KEY, fldPasswordN VARCHAR(50), MobileNo VARCHAR(15),
    fldname VARCHAR(100), appversion INT, PackName VARCHAR(50), JoinAmt DECIMAL(18, 2), TotalIncome DECIMAL(18, 2),
    SponsorID VARCHAR(20), Side CHAR(1));

CREATE TABLE EGET_tblwithdrawal (ID INT IDENTITY PRIMARY KEY, fldDate DATE, MemberID VARCHAR(20), Amount DECIMAL(18, 2),
    Purpose VARCHAR(50), AcMobNo VARCHAR(30), ResponseText VARCHAR(500), RefNo VARCHAR(100), EntryDateTime TIMESTAMP,
    TransStatus INT, TransAmount DECIMAL(18, 2), Provider_ID VARCHAR(20), ClientID VARCHAR(50), PA_RefID VARCHAR(100),
    PA_OrderID VARCHAR(100), UpdatedBy VARCHAR(20));

CREATE TABLE mroi_OperaterMaster (provider_id VARCHAR(10), provider_name VARCHAR(100), provider VARCHAR(30));

CREATE TABLE EGET_tblBank (ID INT IDENTITY PRIMARY KEY, MemberID VARCHAR(20), AcName VARCHAR(100), AcNo VARCHAR(30),
    IFSC VARCHAR(11));

CREATE VIEW GAS_Operator_App AS SELECT provider_id, provider_name FROM mroi_OperaterMaster WHERE provider = 'GAS';

-- Wallet: total income less every withdrawal that did not fail (2) or get refunded (4).
CREATE VIEW EGET_vw_MemberIncome AS SELECT m.MemberID,
    m.TotalIncome - COALESCE((SELECT SUM(w.Amount) FROM EGET_tblwithdrawal w
        WHERE w.MemberID = m.MemberID AND w.TransStatus NOT IN (2, 4)), 0) AS AvBalance,
    m.PackName, m.TotalIncome,
    (SELECT COUNT(*) FROM EGET_tblMembers c WHERE c.SponsorID = m.MemberID AND c.Side = 'L') AS LeftCount,
    (SELECT COUNT(*) FROM EGET_tblMembers c WHERE c.SponsorID = m.MemberID AND c.Side = 'R') AS RightCount,
    m.JoinAmt
    FROM EGET_tblMembers m;

-- Today's limit: the daily limit less today's withdrawals that did not fail or get refunded.
CREATE VIEW EGET_vw_TodayAmt AS SELECT m.MemberID,
    p.DailyLimit - COALESCE((SELECT SUM(w.Amount) FROM EGET_tblwithdrawal w WHERE w.MemberID = m.MemberID
        AND w.fldDate = CURRENT_DATE AND w.TransStatus NOT IN (2, 4)), 0) AS TodayAmt
    FROM EGET_tblMembers m CROSS JOIN EGET_tblpara p;

CREATE ALIAS EGET_sp_GetMemberIncome FOR "stubs.SqlServerStandIn.memberIncome";
CREATE ALIAS EGET_IsPayable FOR "stubs.SqlServerStandIn.isPayable";
CREATE ALIAS GETUTCDATE FOR "stubs.SqlServerStandIn.utcNow";

INSERT INTO EGET_tblpara VALUES (23, 'Money transfer is closed today. Please try again tomorrow.', '1', 5000);

INSERT INTO EGET_tblMembers VALUES
    ('Z1001', 'pass123', '9876543210', 'Ravi Kumar', 22, 'Gold', 5000, 12000, NULL, NULL),
    ('Z1002', 'pass234', '9876500001', 'Asha Devi', 23, 'Silver', 2000, 800, 'Z1001', 'L'),
    ('Z1003', 'pass345', '9876500002', 'Mohan Lal', 23, 'Silver', 2000, 300, 'Z1001', 'L'),
    ('Z1004', 'pass456', '9876500003', 'Sunita Rao', 23, 'Gold', 5000, 0, 'Z1001', 'R');

INSERT INTO EGET_tblwithdrawal (fldDate, MemberID, Amount, Purpose, AcMobNo, ResponseText, RefNo, EntryDateTime,
    TransStatus, TransAmount, Provider_ID, ClientID) VALUES
    ('2026-11-20', 'Z1001', 1000, 'Electricity', '100200300', 'Bill paid', 'OP7781', '2026-11-20 10:15:00', 1, 1000, 'E1', '1'),
    ('2026-11-21', 'Z1001', 500, 'Mobile', '9876543210', 'Operator down', 'NA', '2026-11-21 11:00:00', 2, 500, 'M1', '2'),
    ('2026-11-22', 'Z1001', 200, 'GAS', '500600700', 'Pending', 'NA', '2026-11-22 12:30:00', 3, 200, 'G1', '3');

INSERT INTO mroi_OperaterMaster VALUES
    ('E1', 'BSES Rajdhani', 'Electricity'),
    ('E2', 'Tata Power Delhi', 'Electricity'),
    ('G1', 'Indraprastha Gas', 'GAS'),
    ('G2', 'Mahanagar Gas', 'GAS'),
    ('M1', 'Airtel', 'Mobile'),
    ('M2', 'Jio', 'Mobile'),
    ('M3', 'Vodafone Idea', 'Mobile'),
    ('D1', 'Tata Play', 'DTH'),
    ('D2', 'Dish TV', 'DTH');

INSERT INTO EGET_tblBank (MemberID, AcName, AcNo, IFSC) VALUES ('Z1001', 'Ravi Kumar', '50100012345678', 'HDFC0001234');
