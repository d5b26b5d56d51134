package com.veltatia.retrofit.service.bean
