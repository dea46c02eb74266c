package com.bririvia.bohaojingling.skin;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 皮肤包是zip文件, 解压到 files/skin 下, 包里的目录就是皮肤目录 (files/skin/&lt;目录名&gt;).
 */
public class UnZip {

    private Context mContext;

    public UnZip(Context context) {
        mContext = context;
    }

    /**
     * 把 zipFileString 按包里的路径解压到 outPathString.
     */
    public void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            String root = new File(outPathString).getCanonicalPath();
            ZipEntry entry;
            byte[] buffer = new byte[1024];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(outPathString, entry.getName());
                String path = file.getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new Exception("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * 删除皮肤目录 files/skin/dirName.
     */
    public void deleteDirByDir(String dirName) {
        delete(new File(mContext.getFilesDir(), GetSkinResource.SKIN_DIR + "/" + dirName));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
