package com.mivorio.dev137436.app254372;
