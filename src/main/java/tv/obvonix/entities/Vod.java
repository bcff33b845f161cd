package tv.obvonix.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One page of vod_list: total is the number of films that match, rows the films of this page.
 */
public class Vod extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -172237242060633201L;

	private int count;
	private int page;
	private List<Vod_Item> rows;
	private int total;
	private String type;

	public void setCount(int count) {
		this.count = count;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public List<Vod_Item> getRows() {
		return rows;
	}

	public void setRows(List<Vod_Item> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setType(String type) {
		this.type = type;
	}

}
