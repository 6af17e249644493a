package app.home.list;

import androidx.recyclerview.widget.DiffUtil;

import app.base.home.HomeData;

import java.util.List;
import java.util.Objects;

/** Diffs two home lists: a row is the same row when type and title match; its contents are its badge, selection and images. */
public class HomeDiffTask extends DiffUtil.Callback {
    private final List<HomeData.HomeItem> newItems;
    private final List<HomeData.HomeItem> oldItems;

    public HomeDiffTask(List<HomeData.HomeItem> newItems, List<HomeData.HomeItem> oldItems) {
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
        HomeData.HomeItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.type, b.type) && Objects.equals(a.title, b.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        HomeData.HomeItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return a.selected == b.selected && Objects.equals(a.badgeText, b.badgeText) && Objects.equals(a.imageUrls, b.imageUrls);
    }
}
