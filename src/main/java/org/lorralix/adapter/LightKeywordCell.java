package org.lorralix.adapter;

/**
 * 高亮关键字的行视图，适配器在 setData 之前设置关键字
 */
public interface LightKeywordCell {

	public void setKeyword(String keyword);

}
