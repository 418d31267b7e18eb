package quote;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r_2;

import io.reactivex.rxjava3.disposables.a_2;

/**
 * Tab切換
 */
public class TabViewModel extends ViewModel
{
    /**
     * Holds the selected tab number for observers. It starts with no value until one is set.
     */
    private r_2<Integer> selectedTab = new r_2<>();
    private a_2 disposables = new a_2();

    @Override
    protected void onCleared()
    {
        // 取消正在訂閱的事件
        disposables.dispose();
        super.onCleared();
    }

    public r_2<Integer> getSelectedTab()
    {
        return selectedTab;
    }
}
