package zalronix.in;

public class Dth extends Rechage {
}
