package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quatafen.tt.R;
import com.quatafen.tt.modules.ReplyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeAdapterTest {

    /** A row showing its reply's rid. */
    static class RidBinder extends TreeAdapter2<TreeAdapter2.TreeViewHolder> {
        @Override
        public int getLayoutId() {
            return R.layout.pull_refresh_header;
        }

        @Override
        public TreeViewHolder createViewHolder(View itemView) {
            return new TreeViewHolder(itemView);
        }

        @Override
        public void bindNode(TreeViewHolder holder, int position, TreeNode<?> node) {
            ((TextView) holder.itemView).setText(((TreeDir) node.getContent()).getReply().getRid());
        }
    }

    private static TreeNode<TreeDir> node(String rid, int layers) {
        ReplyItem reply = new Gson().fromJson("{\"rid\":\"" + rid + "\",\"layers\":\"" + layers + "\"}", ReplyItem.class);
        return new TreeNode<>(new TreeDir(reply, layers));
    }

    private static List<String> shownRids(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rids.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rids;
    }

    @Test
    public void repliesShowUnderTheirParentsAndAClickedParentFolds() {
        TreeNode<TreeDir> a = node("a", 1), b = node("b", 2), d = node("d", 2);
        a.addChild(b);
        b.addChild(node("c", 3));
        a.addChild(d);
        List<TreeNode<?>> roots = Arrays.asList(a, node("e", 1));

        TreeAdapter adapter = new TreeAdapter(roots, Collections.singletonList(new RidBinder()));
        List<TreeNode<?>> clicked = new ArrayList<>();
        adapter.setOnTreeNodeListener((node, holder) -> {
            clicked.add(node);
            return false;
        });
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shownRids(list));

        list.getChildAt(1).performClick();
        assertSame(b, clicked.get(0));
        assertEquals(Arrays.asList("a", "b", "d", "e"), shownRids(list));

        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), shownRids(list));
    }
}
