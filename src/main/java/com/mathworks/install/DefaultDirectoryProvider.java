package com.mathworks.install;

import java.io.File;

interface DefaultDirectoryProvider {
    File getDefaultDirectory(Product[] selectedProducts);
}
