/*
 * Plain bean holding a game name and a URL string in public fields, with matching getters and
 * setters.
 */
package meltevo.com.kuaifanshouyou.bean;

public class GameGift {
	public String gameName;
	public String tb_url;

	public GameGift(String gn, String tb_url) {
		gameName =gn;
		this.tb_url =tb_url;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getTb_url() {
		return tb_url;
	}

	public void setTb_url(String tb_url) {
		this.tb_url = tb_url;
	}

}
