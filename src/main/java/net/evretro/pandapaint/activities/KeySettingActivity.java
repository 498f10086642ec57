/*
 * Lists every key function from KeyManager in a RecyclerView and, when a row is tapped, opens a
 * modal dialog that captures a new key combination for that function. The dialog edits a copy of
 * the tapped function with its own key list, so the stored binding changes only when the confirm
 * button saves that copy. Key events reach the dialog's key listener, which tracks held keys in
 * KeyManager. It uses the capturing and keysFull flags to start a fresh combination on the first
 * press and to stop adding keys after two. Dismissal resets those flags and the manager's held
 * keys for the next dialog.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.manager.KeyManager;
import net.evretro.pandapaint.paint.model.KeyFuncs;

public class KeySettingActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.key_setting_rv)
    RecyclerView rv;

    private KeyFuncAdapter adapter;

    /**
     * True from the first handled key-down until every held key is released; while it is false,
     * the next key-down wipes the previous combination.
     */
    private boolean capturing = false;
    /**
     * Set once the combination holds two keys; later presses are still tracked as held but are no
     * longer added.
     */
    private boolean keysFull = false;
    /**
     * Label inside the open dialog; it is null whenever no dialog is showing.
     */
    private TextView keyNameView;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindListener() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes its function list from KeyManager when it is built, so it is created
        // here once the view is bound.
        adapter = new KeyFuncAdapter();
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.key_setting_item_view){
            // The tag is set in onBindViewHolder and is null for a null list entry, in which case
            // the tap does nothing.
            final KeyFuncs.KeyFunc keyFunc= (KeyFuncs.KeyFunc) v.getTag();
            if (keyFunc!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogLayout= LayoutInflater.from(this).inflate(R.layout.key_setting_dialog_view,null);
                keyNameView= dialogLayout.findViewById(R.id.key_name);
                keyNameView.setText(keyFunc.getKeysName(1));
                // The function and key list are copied so edits made in the dialog leave the
                // tapped entry unchanged; cancelling simply drops the copy.
                final KeyFuncs.KeyFunc newKeyFunc=new KeyFuncs.KeyFunc();
                newKeyFunc.setFunc(new KeyFuncs.Func(keyFunc.getFunc().getFuncId(),keyFunc.getFunc().getFuncName()));
                final ArrayList<KeyFuncs.Key> keys=new ArrayList<>(keyFunc.getKey());
                newKeyFunc.setKey(keys);
                builder.setTitle(String.format(getString(R.string.key_setting1),keyFunc.getFunc().getFuncName()))
                        .setMessage(R.string.press_key)
                        .setView(dialogLayout)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (keyNameView!=null) {
                                    // Saves the edited copy, then redraws the list so the rows
                                    // show the new key names.
                                    KeyManager.getInstance().saveKeyFunc(newKeyFunc);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel,null)
                        .setCancelable(false)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs after either button, so a half-pressed combination never
                                // carries over into the next dialog.
                                KeyManager.getInstance().clearPressedKeys();
                                capturing=false;
                                keysFull=false;
                                keyNameView=null;
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                KeyManager km = KeyManager.getInstance();
                                // Tests the source class bits; for example, a mouse's back button
                                // has SOURCE_CLASS_POINTER set and is captured like any other key.
                                boolean fromPointer =
                                        (event.getSource()& InputDevice.SOURCE_CLASS_POINTER)
                                                != 0;
                                // A back key not coming from a pointer device is left to the dialog
                                if (keyCode==KeyEvent.KEYCODE_BACK&&!fromPointer){
                                    return false;
                                }
                                // Keys KeyManager does not handle go to the dialog's default
                                // handling.
                                if (!km.isHandledKey(keyCode,event)){
                                    return false;
                                }
                                if (event.getAction()==KeyEvent.ACTION_DOWN){
                                    // The first key-down of a new chord clears both the manager's
                                    // held keys and the copy's key list, so a new combination
                                    // replaces the old one instead of adding to it.
                                    if (!capturing){
                                        km.clearPressedKeys();
                                        keys.clear();
                                        capturing=true;
                                    }
                                    // Every handled key-down is tracked as held, even after
                                    // keysFull is set, so the release check below sees all keys
                                    // that are down.
                                    km.pressKey(keyCode);
                                    if (!keysFull){
                                        KeyFuncs.Key key=km.getKey(keyCode);
                                        if (key!=null) {
                                            // A handled but non-bindable key is consumed without
                                            // being added.
                                            if (!km.isBindableKey(keyCode)) {
                                                return true;
                                            }
                                            boolean exist=false;
                                            // Holding a key sends repeated ACTION_DOWN events;
                                            // this check keeps each key code in the list only
                                            // once.
                                            for (KeyFuncs.Key ck: keys){
                                                if (ck.getKeyCode()==keyCode){
                                                    exist=true;
                                                    break;
                                                }
                                            }
                                            if (!exist) {
                                                keys.add(new KeyFuncs.Key(key.getKeyCode(),key.getKeyName()));
                                                // Example: pressing A then B fills the list to two,
                                                // so a C pressed while A and B are still held is
                                                // tracked but ignored.
                                                if (keys.size() == 2) {
                                                    keysFull = true;
                                                }
                                                // The keys are sorted before the label is refreshed
                                                // with the new combination.
                                                newKeyFunc.sortKey();
                                                keyNameView.setText(newKeyFunc.getKeysName(1));
                                            }
                                            return true;
                                        }
                                    }
                                }else if (event.getAction()==KeyEvent.ACTION_UP){
                                    // Once every held key is released, the flags reset so the next
                                    // press starts a new combination; for example, press A+B,
                                    // release both, then press C, and the list becomes just C.
                                    km.releaseKey(keyCode);
                                    if (km.getPressedKeys().size()==0){
                                        capturing=false;
                                        keysFull=false;
                                    }
                                }
                                // Handled keys are consumed here, including key-downs after
                                // keysFull and keys KeyManager has no Key for.
                                return true;
                            }
                        })
                        .create().show();
            }
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_key_setting);
    }

    /**
     * Each row shows the function name and its getKeysName(0) text, and the row's tag is used as
     * the click payload.
     */
    private class KeyFuncAdapter extends RecyclerView.Adapter<KeyFuncViewHolder>{

        ArrayList<KeyFuncs.KeyFunc> keyFuncs;
        KeyFuncAdapter(){
            keyFuncs= KeyManager.getInstance().getKeyFuncs().getAllKeyFunc();
        }

        @Override
        public void onBindViewHolder(@NonNull KeyFuncViewHolder holder, int position) {
            KeyFuncs.KeyFunc keyFunc=keyFuncs.get(position);
            if (keyFunc!=null) {
                holder.funcNameView.setText(keyFunc.getFunc().getFuncName());
                holder.keyNameView.setText(keyFunc.getKeysName(0));
            }else {
                holder.funcNameView.setText("");
                holder.keyNameView.setText("");
            }
            // The tag carries the entry, possibly null, to onClick.
            holder.itemView.setTag(keyFunc);
        }

        @NonNull
        @Override
        public KeyFuncViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView=LayoutInflater.from(KeySettingActivity.this)
                    .inflate(R.layout.key_setting_item,parent,false);
            return new KeyFuncViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list.
            if (keyFuncs==null){
                return 0;
            }
            return keyFuncs.size();
        }
    }

    private class KeyFuncViewHolder extends RecyclerView.ViewHolder {
        public TextView funcNameView;
        public TextView keyNameView;

        KeyFuncViewHolder(@NonNull View itemView) {
            super(itemView);
            funcNameView=itemView.findViewById(R.id.func_name);
            keyNameView=itemView.findViewById(R.id.key_name);
            // Every row sends its clicks to the activity's onClick, which reads the row's tag.
            itemView.setOnClickListener(KeySettingActivity.this);
        }
    }
}
