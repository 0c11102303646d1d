package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;

import java.io.IOException;

/**
 * One news item. writeTo and createArticleFrom keep it in a record store; icon, banner and
 * buttons may be null, so each is preceded by a presence flag.
 */
public class Article {

public int id = 0;
public String date = null;
public AsyncImage icon = null;
public AsyncImage banner = null;
public String title = null;
public String text = null;
public Button[] buttons = null;
public boolean shown = false;

public Article () {
}

public Article (int id, String date, String title, String text, AsyncImage icon, AsyncImage banner, Button[] buttons, boolean shown) {
	this.id = id;
	this.date = date;
	this.title = title;
	this.text = text;
	this.icon = icon;
	this.banner = banner;
	this.buttons = buttons;
	this.shown = shown;
}

/**
 * Field order must match createArticleFrom.
 */
public void writeTo (DataOutputStreamEx dos) throws IOException {
	dos.writeInt(id);
	dos.writeXUTF(date);
	dos.writeXUTF(title);
	dos.writeXUTF(text);
	dos.writeBoolean(icon != null);
	if (icon != null) {
		icon.writeTo(dos);
	}
	dos.writeBoolean(banner != null);
	if (banner != null) {
		banner.writeTo(dos);
	}
	// -1 marks a missing array, so an empty one comes back empty.
	dos.writeInt(buttons == null ? -1 : buttons.length);
	if (buttons != null) {
		for (int i = 0; i < buttons.length; ++i) {
			dos.writeXUTF(buttons[i].text);
			dos.writeXUTF(buttons[i].URL);
			dos.writeXUTF(buttons[i].ID);
		}
	}
	dos.writeBoolean(shown);
}

public static Article createArticleFrom (DataInputStreamEx dis) throws IOException {
	Article a = new Article();
	a.id = dis.readInt();
	a.date = dis.readXUTF();
	a.title = dis.readXUTF();
	a.text = dis.readXUTF();
	if (dis.readBoolean()) {
		a.icon = AsyncImage.createAsyncImageFrom(dis);
	}
	if (dis.readBoolean()) {
		a.banner = AsyncImage.createAsyncImageFrom(dis);
	}
	int qty = dis.readInt();
	if (qty >= 0) {
		a.buttons = new Button[qty];
		for (int i = 0; i < qty; ++i) {
			a.buttons[i] = new Button(dis.readXUTF(), null, dis.readXUTF(), dis.readXUTF());
		}
	}
	a.shown = dis.readBoolean();
	return a;
}

}
