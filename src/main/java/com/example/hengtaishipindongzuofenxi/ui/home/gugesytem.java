/*
 * Lets the user switch a set of options on and off and adjust three sizes, keeping each value in a
 * static field of mydata and in the private preferences file sp_ht_fenxi_config. onCreate binds
 * each check box to one boolean in mydata. It ticks the box from the current value first, and only
 * then attaches a listener that writes every change back to mydata and to preferences. It then
 * calls three helpers, each wiring a seek bar, a label and minus/plus images to one int in mydata.
 * Every preference is stored as a string under a key equal to its mydata field name, so readers
 * must parse it back.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hengtaishipindongzuofenxi.R;
import com.example.hengtaishipindongzuofenxi.mydata;

/**
 * Keeps no option values of its own; they live in mydata, so other code sees a change as soon as a
 * listener runs, before this screen closes.
 */
public class gugesytem extends AppCompatActivity {
    /**
     * One reference per check box bound in onCreate; the listeners below read and write mydata,
     * never these fields.
     */
    private CheckBox cbox_guge_auto, cbox_guge_113, cbox_guge_114, cbox_guge_101,cbox_guge_102
            ,cbox_guge_103,cbox_guge_104,cbox_guge_105,cbox_guge_106,cbox_guge_107
            ,cbox_guge_108,cbox_guge_109,cbox_guge_110,cbox_guge_111,cbox_guge_112
            ,cbox_guge_youjiaodu,cbox_guge_zuojiaodu,cbox_youkuanxijiaodu,cbox_zuokuanxijiaodu
            ,cbox_shentijiaodu1,cbox_shentijiaodu2;
    /**
     * Order matters: window feature, then layout, then view lookups, then the size helpers,
     * because findViewById finds these views only after setContentView has inflated the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppCompat accepts window features only before content is set, so this call must stay
        // above setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题

        setContentView(R.layout.activity_gugesytem);

        // Closing needs no save step, because each control has already persisted its value when it
        // changed (a seek bar drag when the finger lifts).
        ImageView imv_return = findViewById(R.id.imagv_Returnpage);
        imv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Setting the checked state before attaching the listener means restoring state causes no
        // preference write. If the flag is false, the box keeps whatever checked state the layout
        // declares.
        cbox_guge_auto = findViewById(R.id.cbox_guge_auto);
         if (mydata.b_guge_auto)
        {
            cbox_guge_auto.setChecked(true);
        }

        // Runs on user taps and on any later setChecked call; b is the new checked state.
        cbox_guge_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // mydata is updated first and the write below reads it back, so memory and the
                // stored string hold the same value.
                mydata.b_guge_auto = b;
                // The preferences object is looked up by name on each change rather than cached;
                // every listener in this class uses the same file name and mode.
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                // String.valueOf stores the text "true" or "false", not a boolean entry, so a
                // reader must use getString and parse it. apply updates the in-memory copy at once
                // and writes to disk in the background.
                myPrefs.edit().putString("b_guge_auto", String.valueOf(mydata.b_guge_auto)).apply();
            }
        });

        // Each remaining box follows the same pattern: restore from its mydata flag, then persist
        // every toggle under the key named after that flag.
        cbox_guge_113 = findViewById(R.id.cbox_guge_113);
        if (mydata.b_guge_113)
        {
            cbox_guge_113.setChecked(true);
        }

        cbox_guge_113.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_113 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_113", String.valueOf(mydata.b_guge_113)).apply();
            }
        });

        cbox_guge_114 = findViewById(R.id.cbox_guge_114);
        if (mydata.b_guge_114)
        {
            cbox_guge_114.setChecked(true);
        }

        cbox_guge_114.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_114 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_114", String.valueOf(mydata.b_guge_114)).apply();
            }
        });

        // Blocks are independent of one another, since each touches only its own view, flag and
        // key, so their order here has no effect.
        cbox_guge_101 = findViewById(R.id.cbox_guge_101);
        if (mydata.b_guge_101)
        {
            cbox_guge_101.setChecked(true);
        }

        cbox_guge_101.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_101 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_101", String.valueOf(mydata.b_guge_101)).apply();
            }
        });

        cbox_guge_102 = findViewById(R.id.cbox_guge_102);
        if (mydata.b_guge_102)
        {
            cbox_guge_102.setChecked(true);
        }

        cbox_guge_102.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_102 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_102", String.valueOf(mydata.b_guge_102)).apply();
            }
        });

        cbox_guge_103 = findViewById(R.id.cbox_guge_103);
        if (mydata.b_guge_103)
        {
            cbox_guge_103.setChecked(true);
        }

        cbox_guge_103.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_103 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_103", String.valueOf(mydata.b_guge_103)).apply();
            }
        });

        cbox_guge_104 = findViewById(R.id.cbox_guge_104);
        if (mydata.b_guge_104)
        {
            cbox_guge_104.setChecked(true);
        }

        cbox_guge_104.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_104 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_104", String.valueOf(mydata.b_guge_104)).apply();
            }
        });

        cbox_guge_105 = findViewById(R.id.cbox_guge_105);
        if (mydata.b_guge_105)
        {
            cbox_guge_105.setChecked(true);
        }

        cbox_guge_105.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_105 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_105", String.valueOf(mydata.b_guge_105)).apply();
            }
        });

        cbox_guge_106 = findViewById(R.id.cbox_guge_106);
        if (mydata.b_guge_106)
        {
            cbox_guge_106.setChecked(true);
        }

        cbox_guge_106.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_106 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_106", String.valueOf(mydata.b_guge_106)).apply();
            }
        });

        cbox_guge_107 = findViewById(R.id.cbox_guge_107);
        if (mydata.b_guge_107)
        {
            cbox_guge_107.setChecked(true);
        }

        cbox_guge_107.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_107 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_107", String.valueOf(mydata.b_guge_107)).apply();
            }
        });

        cbox_guge_108 = findViewById(R.id.cbox_guge_108);
        if (mydata.b_guge_108)
        {
            cbox_guge_108.setChecked(true);
        }

        cbox_guge_108.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_108 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_108", String.valueOf(mydata.b_guge_108)).apply();
            }
        });

        cbox_guge_109 = findViewById(R.id.cbox_guge_109);
        if (mydata.b_guge_109)
        {
            cbox_guge_109.setChecked(true);
        }

        cbox_guge_109.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_109 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_109", String.valueOf(mydata.b_guge_109)).apply();
            }
        });

        cbox_guge_110 = findViewById(R.id.cbox_guge_110);
        if (mydata.b_guge_110)
        {
            cbox_guge_110.setChecked(true);
        }

        cbox_guge_110.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_110 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_110", String.valueOf(mydata.b_guge_110)).apply();
            }
        });

        cbox_guge_111 = findViewById(R.id.cbox_guge_111);
        if (mydata.b_guge_111)
        {
            cbox_guge_111.setChecked(true);
        }

        cbox_guge_111.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_111 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_111", String.valueOf(mydata.b_guge_111)).apply();
            }
        });

        cbox_guge_112 = findViewById(R.id.cbox_guge_112);
        if (mydata.b_guge_112)
        {
            cbox_guge_112.setChecked(true);
        }

        cbox_guge_112.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_112 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_112", String.valueOf(mydata.b_guge_112)).apply();
            }
        });

        // The layout id lacks the guge part used in the field, flag and key names. A rename must
        // therefore keep the id, the mydata field and the key string in step separately.
        cbox_guge_youjiaodu = findViewById(R.id.cbox_youjiaodu);
        if (mydata.b_guge_youjiaodu)
        {
            cbox_guge_youjiaodu.setChecked(true);
        }

        cbox_guge_youjiaodu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_youjiaodu = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_youjiaodu", String.valueOf(mydata.b_guge_youjiaodu)).apply();
            }
        });

        // Same naming split as the box above: the id has no guge part, while the flag and key do.
        cbox_guge_zuojiaodu = findViewById(R.id.cbox_zuojiaodu);
        if (mydata.b_guge_zuojiaodu)
        {
            cbox_guge_zuojiaodu.setChecked(true);
        }

        cbox_guge_zuojiaodu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_zuojiaodu = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_zuojiaodu", String.valueOf(mydata.b_guge_zuojiaodu)).apply();
            }
        });

        // Here the field name also lacks the guge part, while the mydata flag and the key keep it;
        // the key still equals the flag name.
        cbox_youkuanxijiaodu = findViewById(R.id.cbox_youkuanxijiaodu);
        if (mydata.b_guge_youkuanxijiaodu)
        {
            cbox_youkuanxijiaodu.setChecked(true);
        }

        cbox_youkuanxijiaodu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_youkuanxijiaodu = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_youkuanxijiaodu", String.valueOf(mydata.b_guge_youkuanxijiaodu)).apply();
            }
        });

        cbox_zuokuanxijiaodu = findViewById(R.id.cbox_zuokuanxijiaodu);
        if (mydata.b_guge_zuokuanxijiaodu)
        {
            cbox_zuokuanxijiaodu.setChecked(true);
        }

        cbox_zuokuanxijiaodu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_zuokuanxijiaodu = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_zuokuanxijiaodu", String.valueOf(mydata.b_guge_zuokuanxijiaodu)).apply();
            }
        });

        // The two numbered boxes are separate options, each with its own flag and key ending in 1
        // or 2.
        cbox_shentijiaodu1 = findViewById(R.id.cbox_shentijiaodu1);
        if (mydata.b_guge_shentijiaodu1)
        {
            cbox_shentijiaodu1.setChecked(true);
        }

        cbox_shentijiaodu1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_shentijiaodu1 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_shentijiaodu1", String.valueOf(mydata.b_guge_shentijiaodu1)).apply();
            }
        });

        cbox_shentijiaodu2 = findViewById(R.id.cbox_shentijiaodu2);
        if (mydata.b_guge_shentijiaodu2)
        {
            cbox_shentijiaodu2.setChecked(true);
        }

        cbox_shentijiaodu2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mydata.b_guge_shentijiaodu2 = b;
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_shentijiaodu2", String.valueOf(mydata.b_guge_shentijiaodu2)).apply();
            }
        });
        // The size helpers run after all boxes are bound. Each one finds its own views and
        // installs its own listeners, and they share nothing except the preferences file.
        gugelinesize();
        gugecircularsize();
        gugetxtsize();
    }

    /**
     * Wires the line size bar, its label and the minus and plus images to mydata.b_guge_line_size.
     * The bar and label are set before the listener is attached, so restoring writes nothing. A
     * drag updates mydata and the label on every step but saves once, when the finger lifts. The
     * images save at once, because setProgress never triggers onStopTrackingTouch.
     */
    private void gugelinesize()
    {
        SeekBar sb_normal = findViewById(R.id.sb_gugeline_size);
        // Locals captured by the anonymous listeners below must be effectively final, so these
        // views are not reassigned.
        final TextView txt_cur = findViewById(R.id.tv_gugeline_sizevalue);
        // SeekBar.setProgress clamps to the bar's range, while the label shows the stored number
        // as it is.
        sb_normal.setProgress(mydata.b_guge_line_size);
        // The denominator 30 is fixed text; the bar's actual maximum comes from the layout, and
        // that maximum is what the plus image clamps to.
        txt_cur.setText(mydata.b_guge_line_size+"/30");
        sb_normal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int cur_index;
                try {
                    mydata.b_guge_line_size = i;
                    cur_index = mydata.b_guge_line_size;
                    txt_cur.setText(cur_index+"/30");
                }catch (Exception ex)
                {
                    Toast.makeText(gugesytem.this,ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_line_size", String.valueOf(mydata.b_guge_line_size)).apply();
            }
        });

        ImageView imv_j = findViewById(R.id.imv__gugeline_size_j);
        imv_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lower clamp: at 0 a press computes max(-1, 0) = 0, so the value and bar stay
                // where they are.
                mydata.b_guge_line_size=Math.max(mydata.b_guge_line_size-1, 0);
                // If the value changed, this fires onProgressChanged, which reassigns the same
                // number. The explicit setText below keeps the label right even when no callback
                // occurs.
                sb_normal.setProgress(mydata.b_guge_line_size);
                txt_cur.setText(mydata.b_guge_line_size+"/30");
                // Persisted immediately, since no touch-stop event follows a button press.
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_line_size", String.valueOf(mydata.b_guge_line_size)).apply();
            }
        });

        ImageView imv_add = findViewById(R.id.imv__gugeline_size_add);
        imv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The upper bound is read from the bar itself. With a maximum of 30, a press at 30
                // gives min(31, 30) = 30.
                mydata.b_guge_line_size=Math.min(mydata.b_guge_line_size+1, sb_normal.getMax());
                sb_normal.setProgress(mydata.b_guge_line_size);
                txt_cur.setText(mydata.b_guge_line_size+"/30");
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_line_size", String.valueOf(mydata.b_guge_line_size)).apply();

            }
        });

    }

    /**
     * Same wiring as gugelinesize, for mydata.b_guge_circular_size with its own views and key, and
     * with the label written against 100.
     */
    private void gugecircularsize()
    {
        SeekBar sb_circular = findViewById(R.id.sb_gugecircular_size);
        final TextView txt_circular = findViewById(R.id.tv_gugecircular_size);
        // The stored value may exceed the layout maximum. The bar then shows the clamped position
        // while the label shows the raw number.
        sb_circular.setProgress(mydata.b_guge_circular_size);
        txt_circular.setText(mydata.b_guge_circular_size+"/100");
        sb_circular.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int cur_index;
                try {
                    mydata.b_guge_circular_size = i;
                    cur_index = mydata.b_guge_circular_size;
                    txt_circular.setText(cur_index+"/100");
                }catch (Exception ex)
                {
                    Toast.makeText(gugesytem.this,ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_circular_size", String.valueOf(mydata.b_guge_circular_size)).apply();
            }
        });

        ImageView imv_j = findViewById(R.id.imv__gugecircular_size_j);
        imv_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At 0 a press yields max(-1, 0) = 0 and the bar does not move.
                mydata.b_guge_circular_size=Math.max(mydata.b_guge_circular_size-1, 0);
                sb_circular.setProgress(mydata.b_guge_circular_size);
                txt_circular.setText(mydata.b_guge_circular_size+"/100");
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_circular_size", String.valueOf(mydata.b_guge_circular_size)).apply();
            }
        });

        ImageView imv_add = findViewById(R.id.imv__gugecircular_size_add);
        imv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clamped to the bar's maximum rather than to the 100 in the label. With a maximum
                // of 100, a press at 100 stays at 100.
                mydata.b_guge_circular_size=Math.min(mydata.b_guge_circular_size+1, sb_circular.getMax());
                sb_circular.setProgress(mydata.b_guge_circular_size);
                txt_circular.setText(mydata.b_guge_circular_size+"/100");
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_circular_size", String.valueOf(mydata.b_guge_circular_size)).apply();

            }
        });

    }

    /**
     * Text size control for mydata.b_guge_txt_size, with the same structure as gugelinesize. The
     * label format is "value/100".
     */
    private void gugetxtsize()
    {
        SeekBar sb_txt = findViewById(R.id.sb_gugetxt_size);
        final TextView txt_txt = findViewById(R.id.tv_gugetxt_sizevalue);
        // Restored before the listener is attached, so opening the screen writes nothing to
        // preferences.
        sb_txt.setProgress(mydata.b_guge_txt_size);
        txt_txt.setText(mydata.b_guge_txt_size+"/100");
        sb_txt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int cur_index;
                try {
                    mydata.b_guge_txt_size = i;
                    cur_index = mydata.b_guge_txt_size;
                    txt_txt.setText(cur_index+"/100");
                }catch (Exception ex)
                {
                    Toast.makeText(gugesytem.this,ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_txt_size", String.valueOf(mydata.b_guge_txt_size)).apply();
            }
        });

        ImageView imv_j = findViewById(R.id.imv__gugetxt_size_j);
        imv_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A press at 0 keeps 0; from 7 it gives 6, moves the bar, relabels as 6/100 and
                // saves "6".
                mydata.b_guge_txt_size=Math.max(mydata.b_guge_txt_size-1, 0);
                sb_txt.setProgress(mydata.b_guge_txt_size);
                txt_txt.setText(mydata.b_guge_txt_size+"/100");
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_txt_size", String.valueOf(mydata.b_guge_txt_size)).apply();
            }
        });

        ImageView imv_add = findViewById(R.id.imv__gugetxt_size_add);
        imv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the bar's maximum as the ceiling, so the value can never pass what the bar
                // can display.
                mydata.b_guge_txt_size=Math.min(mydata.b_guge_txt_size+1, sb_txt.getMax());
                sb_txt.setProgress(mydata.b_guge_txt_size);
                txt_txt.setText(mydata.b_guge_txt_size+"/100");
                SharedPreferences myPrefs= getSharedPreferences("sp_ht_fenxi_config", MODE_PRIVATE);
                myPrefs.edit().putString("b_guge_txt_size", String.valueOf(mydata.b_guge_txt_size)).apply();

            }
        });

    }

    /**
     * Public with a single View parameter, the signature Android uses for a handler named in a
     * layout's android:onClick. Writes two fixed strings to the same file; each apply commits its
     * own separate edit.
     */
    public void saveToSP(View view) {
        SharedPreferences myPrefs=getSharedPreferences("sp_ht_fenxi_config",MODE_PRIVATE);
        myPrefs.edit().putString("mykey", "aaa").apply();
        myPrefs.edit().putString("mykey1", "bbb").apply();
    }

    /**
     * Reads two keys from the same file; getString returns the supplied fallback string for any
     * key that has never been written.
     */
    public void getSP(View view) {
        SharedPreferences myPrefs=getSharedPreferences("sp_ht_fenxi_config",MODE_PRIVATE);
        String  key0 = myPrefs.getString("mykey", "默认");
        String  key00 = myPrefs.getString("mykey2", "默认");
    }
}
