package zalronix.in;

import android.support.v7.app.AppCompatActivity;

public class Addbank extends AppCompatActivity {
}
