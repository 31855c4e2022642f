/*
 * Shows saved image files from local paths with open, share and delete actions on each row. Taps
 * on the image and share button hand the row's current position and an action tag to
 * ApiClient.handleItemAction; the listener given to ApiClient starts MyCollectionDetail for list
 * and shares the file for share. Delete asks for confirmation first, then removes the file from
 * disk and from the shared list and animates only that row away.
 */
package bestt.caption.quotes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bestt.caption.diary.MyCollectionDetail;
import bestt.caption.diary.R;
import bestt.caption.callback.IndexedMessageCallback;
import bestt.caption.utils.ApiClient;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionAdapter extends RecyclerView.Adapter {

    /**
     * File paths; this same list is passed whole to the detail screen and shrunk in place by
     * deleteFile.
     */
    private ArrayList<String> files;
    public Context context;
    public ApiClient helper;

    public MyCollectionAdapter(Context context, ArrayList<String> files) {
        this.files = files;
        this.context = context;
        // listener is a field initialiser, and Java runs field initialisers before the constructor
        // body, so it is already set here even though it is declared further down.
        helper = new ApiClient(context, listener);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public MyCollectionViewHolder inflateMyCollectionHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_my, parent, false);
        return new MyCollectionViewHolder(v);
    }

    /**
     * list passes the position and the whole path list as the extras pos and array; tags other
     * than list and share fall through the switch and do nothing.
     */
    IndexedMessageCallback listener = new IndexedMessageCallback() {
        @Override
        public void onIndexedMessage(int pos, String type) {
            switch (type) {
                case "list":
                    Intent intent = new Intent(context, MyCollectionDetail.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("array", files);
                    context.startActivity(intent);
                    break;
                case "share":
                    // pos is read when the action runs and must still be inside files.
                    helper.shareImage(files.get(pos));
                    break;
            }

        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMyCollection((MyCollectionViewHolder) holder, position);
    }

    public void bindMyCollection(final MyCollectionViewHolder holder, int position) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time rather than the bound position, so the
                // action follows the row after inserts or removals.
                helper.handleItemAction(holder.getAdapterPosition(), "list");
            }
        });
        Picasso.get().load("file://" + files.get(position)).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.image);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleItemAction(holder.getAdapterPosition(), "share");
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO_POSITION means the row is being removed or not laid out yet, so the tap is
                // ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                confirmDelete(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The file is captured when the dialog opens; confirming deletes it at its index then, and
     * nothing if it is gone already.
     */
    private void confirmDelete(final int position) {
        final String file = files.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looking the path up again finds where it sits now if other rows were deleted
                // while the dialog was open; with duplicate paths indexOf picks the first.
                int index = files.indexOf(file);
                if (index != -1)
                    deleteFile(index);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        builder.show();
    }

    private void deleteFile(int position) {
        // deleteQuietly does not throw when the file is missing or cannot be deleted, so the row
        // is removed either way.
        FileUtils.deleteQuietly(new File(files.get(position)));
        files.remove(position);
        // Notifying after the removal keeps the adapter's count and the RecyclerView in step and
        // animates just that row.
        notifyItemRemoved(position);
    }

    /**
     * The caller rescans into the same list this adapter reads, so redrawing is enough.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateMyCollectionHolder(parent, viewType);
    }

    class MyCollectionViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteButton, shareButton;
        RoundedImageView image;

        MyCollectionViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.iv_my_delete);
            shareButton = itemView.findViewById(R.id.iv_my_share);
            image = itemView.findViewById(R.id.iv_my);
        }
    }
}
