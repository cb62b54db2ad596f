/*
 * Shows a list of EditItem entries in a RecyclerView as editable text, image or audio rows,
 * choosing each row's layout from the item's type code. The list is shared: setItems keeps the
 * caller's list, and text rows write their edits straight back into it. progressMap, keyed by an
 * item's source, drives a progress overlay on image and audio rows. audioPlayers collects each
 * bound audio player by path so that releaseAudioPlayers can free them. Deletes and focus changes
 * are not handled here; they are reported through OnItemActionListener.
 */
package com.quatafen.tt.view.PostHigh;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.quatafen.tt.R;
import com.quatafen.tt.act.PostHighAct;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import evmelor.com.htmlrecycler.AudioPlayer;

import com.bumptech.glide.request.RequestOptions;

public class EditItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    private List<EditItem> items;
    private OnItemActionListener listener;
    /**
     * Values are strings read as whole percentages. Below 0 shows the failure layout, 0 to 99
     * shows the percentage, and 100 or more hides the overlay. Being a ConcurrentHashMap, it can
     * be written from other threads while rows read it.
     */
    public ConcurrentHashMap<String, String> progressMap = new ConcurrentHashMap<>();
    /**
     * Keyed by source path, so binding the same path again replaces the earlier player under that
     * key.
     */
    public HashMap<String, AudioPlayer> audioPlayers = new HashMap<>();
    public EditItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<EditItem> getItems() {
        return items;
    }

    /**
     * Calls release on every stored player, catching exceptions per player so one failure does not
     * stop the rest; the map entries are left in place.
     */
    public void releaseAudioPlayers() {
        if (audioPlayers != null) {
            Set<String> set = audioPlayers.keySet();
            if (set != null) {
                for (String string : set) {
                    AudioPlayer audioPlayer = audioPlayers.get(string);
                    if (audioPlayer != null) {
                        try {
                            audioPlayer.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Row for an image item: loads the picture from the item's source and overlays its progress
     * state.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View layoutBg;
        TextView progressText;
        View failLayout;
        View deleteButton;
        ImageView imageBg;
        EditItem item;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.id_item_image_component);
            layoutBg = itemView.findViewById(R.id.layoutBg);
            progressText = itemView.findViewById(R.id.textProgress);
            failLayout = itemView.findViewById(R.id.layoutFail);
            ImageView imageFail = itemView.findViewById(R.id.imageFail);
            TextView textFail = itemView.findViewById(R.id.textFail);

            imageBg = itemView.findViewById(R.id.image_bg);
            imageBg.setImageResource(R.mipmap.ft_imgbg);

            deleteButton = itemView.findViewById(R.id.imageViewDel);
            // getAdapterPosition is read at click time, so the reported index is the row's current
            // position rather than the position it was bound at.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDelete(getAdapterPosition());
                    }
                }
            });
        }

        public void bind(EditItem item) {
            if (item == null) return;
            this.item = item;
            // Caches the decoded resource on disk and shows the same drawable while loading and on
            // error.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.mipmap.img_s)
                    .placeholder(R.mipmap.img_s);
            com.bumptech.glide.Glide.with(context)
                    .load(this.item.getSource())
                    .apply(options)
                    .into(imageView);

            // For example, "45" shows the overlay with "45%", "100" hides the backdrop, and a
            // negative value hides the text and shows the failure layout.
            int progress = AppUtils.parseIntOrZero(progressMap.get(this.item.getSource()));
            Log.i("XCRichEditor", "audio bindData progress:" + progress);
            if (progress >= 0 && progress < 100) {
                layoutBg.setVisibility(View.VISIBLE);
                imageBg.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progress + "%");
                failLayout.setVisibility(View.GONE);
            } else if (progress >= 100) {
                layoutBg.setVisibility(View.GONE);
                imageBg.setVisibility(View.GONE);
            } else {
                layoutBg.setVisibility(View.VISIBLE);
                imageBg.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
            }

            Log.e("dev", "ImageViewHolder bindData uri=" + this.item.getSource());
        }
    }

    /**
     * Row for an audio item: points the AudioPlayer view at the item's path and shows the same
     * progress overlay as image rows.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        AudioPlayer audioPlayer;
        View layoutBg;
        TextView progressText;
        View failLayout;
        View deleteButton;
        ImageView imageBg;
        EditItem item;

        public AudioViewHolder(View itemView) {
            super(itemView);

            audioPlayer = itemView.findViewById(R.id.audioView);
            layoutBg = itemView.findViewById(R.id.layoutBg);
            progressText = itemView.findViewById(R.id.textProgress);
            failLayout = itemView.findViewById(R.id.layoutFail);
            ImageView imageFail = itemView.findViewById(R.id.imageFail);
            TextView textFail = itemView.findViewById(R.id.textFail);

            imageBg = itemView.findViewById(R.id.image_bg);
            imageBg.setImageResource(R.mipmap.ft_imgbg);

            deleteButton = itemView.findViewById(R.id.imageViewDel);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaches this row's player from the activity's shared launcher before the
                    // delete is reported.
                    PostHighAct.launcher.removePlayer(audioPlayer);
                    if (listener != null) {
                        listener.onItemDelete(getAdapterPosition());
                    }
                }
            });
        }

        public void bind(EditItem item) {
            if (item == null) return;
            this.item = item;

            String path = item.getSource();
            Uri uri = Uri.parse(path);
            audioPlayer.setDataSource(uri);
            // A recycled holder is stored under its new path, while any earlier path key still
            // points at the same player object.
            audioPlayers.put(path, audioPlayer);

            int progress = AppUtils.parseIntOrZero(progressMap.get(this.item.getSource()));
            Log.i("XCRichEditor", "audio bindData progress:" + progress);
            if (progress >= 0 && progress < 100) {
                layoutBg.setVisibility(View.VISIBLE);
                imageBg.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(progress + "%");
                failLayout.setVisibility(View.GONE);
            } else if (progress >= 100) {
                layoutBg.setVisibility(View.GONE);
                imageBg.setVisibility(View.GONE);
            } else {
                layoutBg.setVisibility(View.VISIBLE);
                imageBg.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row for a text item; edits, focus and empty-row deletes are all handled by the listeners set
     * up here.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public EditText editText;

        public TextViewHolder(View itemView) {
            super(itemView);

            editText = itemView.findViewById(R.id.id_item_text_component);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Passes the EditText along so the listener knows which text row is
                        // active.
                        listener.onItemFocused(getAdapterPosition(), editText);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The trimmed text is written into the shared item list at the row's current
                    // position. A draft is then saved if the activity reports a pending continue,
                    // which requires the context to be a PostHighAct.
                    String str = editText.getText().toString().trim();
                    items.get(getAdapterPosition()).setSource(str);
                    if (((PostHighAct)context).isContinuePending()) {
                        ((PostHighAct)context).saveDraft();
                    }
                }
            });

            // On a Back or Delete key press in an empty row whose previous item is also text, the
            // listener is asked to delete this row and the key is consumed. Example: rows [text,
            // empty text] with Delete pressed in row 1 checks row 0 (type 0) and deletes row 1. If
            // row 0 were an image, false is returned and the key is handled normally.
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                int pos = getAdapterPosition() - 1;
                                if (pos >= 0 && items.get(pos).getType() == 0) {
                                    if (listener != null) {
                                        listener.onItemDelete(getAdapterPosition());
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Only the first row gets the hint, and only while it is empty.
         */
        public void bind(String str) {
            editText.setText(str);

            //只有第一个edit需要hint
            if (getAdapterPosition() == 0 && editText.length() <= 0) {
                editText.setHint(R.string.want_to_say);
            } else {
                editText.setHint("");
            }
        }
    }

    public interface OnItemActionListener {
        void onItemFocused(int position, EditText editText);
        void onItemDelete(int position);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ordinals serve as view type ints (0 text, 1 image, 2 audio), matching EditItem's type codes.
     */
    public enum ItemType{
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_AUDIO
    }

    /**
     * Keeps the given list itself rather than a copy and rebinds every row.
     */
    public void setItems(List<EditItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any unknown type code falls through to a text row.
        int type = items.get(position).getType();
        switch (type) {
            case 0:
            default:
                return ItemType.ITEM_TYPE_TEXT.ordinal();
            case 1:
                return ItemType.ITEM_TYPE_IMAGE.ordinal();
            case 2:
                return ItemType.ITEM_TYPE_AUDIO.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Text rows receive only the source string; image and audio rows receive the whole item.
        if (holder instanceof TextViewHolder){
            ((TextViewHolder)holder).bind(items.get(position).getSource());
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder)holder).bind(items.get(position));
        } else if (holder instanceof AudioViewHolder) {
            ((AudioViewHolder)holder).bind(items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than image or audio inflates a text row.
        if (viewType == ItemType.ITEM_TYPE_IMAGE.ordinal()) {
            View view = inflater.inflate(R.layout.item_image_component, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_AUDIO.ordinal()) {
            View view = inflater.inflate(R.layout.item_audio_component, parent, false);
            return new AudioViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_text_component, parent, false);
            return new TextViewHolder(view);
        }
    }
}
