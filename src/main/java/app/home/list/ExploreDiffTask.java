package app.home.list;

import androidx.recyclerview.widget.DiffUtil;

import app.feed.list.ExploreData;

import java.util.List;
import java.util.Objects;

/** Diffs two explore grids: a row is the same row when module id and width match; its contents are title, badge and images. */
public class ExploreDiffTask extends DiffUtil.Callback {
    private final List<ExploreData.ExploreItem> newItems;
    private final List<ExploreData.ExploreItem> oldItems;

    public ExploreDiffTask(List<ExploreData.ExploreItem> newItems, List<ExploreData.ExploreItem> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        ExploreData.ExploreItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.moduleId, b.moduleId) && a.fullWidth == b.fullWidth;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ExploreData.ExploreItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.title, b.title) && Objects.equals(a.statusLabel, b.statusLabel) && Objects.equals(a.labels, b.labels);
    }
}
