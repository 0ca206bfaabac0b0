package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.cache.Attachment;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.awt.Image;
import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachService extends BaseService {
	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	private static AttachService INSTANCE = new AttachService();

	private static ActionNoSessionCMD[] handlers = { new ImageAttachmentAction(), new AttachmentDownloadAction(),
			new ImageAction(), new AttachmentDeleteAction(), new LicenseDownloadAction() };

	private AttachService() {

	}

	public static AttachService getInstance() {
		return INSTANCE;
	}

	public String actionOP() {
		return "fr_attach";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, handlers);
	}

	/**
	 * Encodes the image as PNG into memory, then wraps the bytes as an "image" attachment named
	 * "attach.png".
	 */
	public Attachment createImageAttachment(Image image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BaseUtils.writeImage(image, "png", out);
		return ImageAttachmentAction.createAttachment("image", "attach.png",
				out.toByteArray());
	}

	/**
	 * Same PNG encoding as the single-argument form, but also passes the given width and height
	 * through to the attachment.
	 */
	public Attachment createImageAttachment(Image image, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BaseUtils.writeImage(image, "png", out);
		return ImageAttachmentAction.createAttachment("image", "attach.png",
				out.toByteArray(), width, height);
	}
}
