package zalronix.in;

// DTH recharge: Rechage's screen for the 'DTH' operators, recorded with Purpose 'DTH'.
public class Dth extends Rechage {
    {
        // Set in the initializer, so it is in place before onCreate starts FillList.
        Purposes = "DTH";
    }
}
