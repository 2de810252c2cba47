package quaterix.growth;

/**
 * A true return disables the clicked button until the holder is rebound.
 */
public interface SucculentClickListener {

    /**
     * 照片点击
     *
     * @return 禁用本次操作, 防止重复点击
     */
    boolean onPhotoClick(SucculentViewHolder holder);

    /**
     * 浇水点击
     *
     * @return 禁用本次操作, 防止重复点击
     */
    boolean onWaterClick(SucculentViewHolder holder);

    /**
     * 条目点击
     */
    void onItemClick(SucculentViewHolder holder);
}
