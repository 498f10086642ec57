/*
 * Sets up an account screen holding a horizontal RecyclerView. initView finds the list, and
 * initData attaches a LinearLayoutManager and an AccountAdapter, so initView has to run before
 * initData. The adapter reports zero items, so RecyclerView never asks it to create or bind a row.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;

public class AccountManagerActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private AccountAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // false means items are not laid out in reverse, so the first item sits at the start edge.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false));
        adapter = new AccountAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.account_rv);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_account_manager);
    }

    @Override
    protected void bindListener() {

    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {

        protected AccountViewHolder() {
            super(null);

        }


    }

    static class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {

        }


        @Override
        public int getItemCount() {
            // Zero items keep the list empty, whatever the holder and bind methods do.
            return 0;
        }

        @NonNull
        @Override
        public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return null;
        }
    }

}
